/*
 * Shows the payment methods for the book being bought and, when a coupon applies, the original
 * price struck through beside the discounted one. Book and transaction ids come from the fragment
 * arguments, while the book itself is read from Configuration.selectedBook, which the static pay
 * method also reads to pick the amount. Tapping a payment image passes its tag as the payment type
 * to pay, which starts Act_Bookpayment for a result on the hosting activity.
 */
package com.quamera.bookstore.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quamera.bookstore.Act_Bookpayment;
import com.quamera.bookstore.Configuration;
import com.quamera.bookstore.R;
import com.quamera.bookstore.database.DatabaseHelper;
import com.quamera.bookstore.database.Table_Book;
import com.quamera.bookstore.interfaces.OnChangeActionBar;
import com.quamera.bookstore.utility.Util;

import java.sql.SQLException;
import java.util.List;

public class Act_PaymentInformationFragment extends SherlockFragment implements View.OnClickListener, OnChangeActionBar{
    private ImageView btnCC, btnPaypal, btnIpaymu, btnMadiriCash;
    public int transId, bookId;
    protected List<Table_Book> mListBooks;
    public Table_Book selectBook;
    
    private View bookInfo;
	private TextView tvBookTitle;
	private TextView tvBookPrice;
	private TextView tvBookPriceAfterCoupon;
	
    public Act_PaymentInformationFragment(){  
    }
    
	/**
	 * Whatever book is passed here is replaced by Configuration.selectedBook in
	 * initCouponInfoView.
	 */
	public Act_PaymentInformationFragment(Table_Book pBook){
        this.selectBook = pBook;
    }
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.setDefaultActionBar(getSherlockActivity().getSupportActionBar(), "Payment Information", true);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.payment_information_page2, container, false);

        // Arguments must be set before the view is created. A missing bookId or transId key reads
        // as 0.
        Bundle arguments = getArguments();
        bookId = arguments.getInt("bookId");
        transId = arguments.getInt("transId");
        
        // Records that the shop flow is now on the payment page, a static value shared with
        // Act_ShopFragment.
        Act_ShopFragment.SHOP_PAGE = "payment_info"; 

        btnCC = (ImageView) v.findViewById(R.id.visa_image);
        btnPaypal = (ImageView) v.findViewById(R.id.paypal_image);
        btnIpaymu = (ImageView) v.findViewById(R.id.ipaymu_image);
        btnMadiriCash = (ImageView) v.findViewById(R.id.mandiricash_image);

        btnIpaymu.setOnClickListener(this);
        btnCC.setOnClickListener(this);
        btnPaypal.setOnClickListener(this);
        btnMadiriCash.setOnClickListener(this);
        
        initCouponInfoView(v);

        return v;
    }
    
    private void initCouponInfoView(View view){
    	this.bookInfo = view.findViewById(R.id.book_info_container);
    	this.tvBookTitle = (TextView) bookInfo.findViewById(R.id.tv_title);
    	this.tvBookPrice = (TextView) bookInfo.findViewById(R.id.tv_book_price);
    	this.tvBookPriceAfterCoupon = (TextView) bookInfo.findViewById(R.id.tv_after_coupon_price);
    	
    	// The global selected book wins over any book given to the constructor, so both the
    	// display and pay use the same object.
    	selectBook = Configuration.selectedBook;
    	
    	// The coupon box stays in its layout default state unless the book uses a coupon.
    	if(selectBook.useCoupon){
    		bookInfo.setVisibility(View.VISIBLE);
    		this.tvBookTitle.setText(selectBook.title);
			this.tvBookPrice.setText("Rp. "+Util.formatPrice(String.valueOf(selectBook.price)));
			this.tvBookPrice.setPaintFlags(this.tvBookPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			this.tvBookPriceAfterCoupon.setText("Rp. "+ Util.formatPrice(String.valueOf(selectBook.priceAfterCoupon)));
    		
			// Stores the book with its coupon fields through createOrUpdate. It runs only when a
			// coupon is in use.
			saveCouponValueOnBook();
    	}
    }
    
    private void saveCouponValueOnBook(){
    	DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
    	try {
			dbHelper.getDao_Table_Book().createOrUpdate(selectBook);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }

    @Override
    public void onClick(View v) {
    	// Each payment image's tag holds its payment type, so every clickable image here must have
    	// a tag set.
    	String paymentType = v.getTag().toString();
    	pay(getActivity(), paymentType, bookId, transId);
    }
    
    public static void pay(Context ctx, String paymentType, int bookId, int transId){
    	Bundle args = new Bundle();
		long price = Configuration.selectedBook.price;
    	
    	// The discounted price replaces the list price only when a coupon is in use and the
    	// discounted price is above zero. For example, price 50000 with priceAfterCoupon 0 charges
    	// 50000.
    	if(Configuration.selectedBook.useCoupon
				&& Configuration.selectedBook.priceAfterCoupon > 0){
			price = Configuration.selectedBook.priceAfterCoupon;
		}
		
		args.putString("paymentType", paymentType);
		args.putString("bookID", String.valueOf(bookId));
		args.putString("transactionID", String.valueOf(transId));
		args.putString("totalPayment", String.valueOf(price));
		args.putString("userID", String.valueOf(Configuration.UID));
		
		Intent intent = new Intent(ctx, Act_Bookpayment.class);
		intent.putExtras(args);
        ((Activity) ctx).startActivityForResult(intent, Configuration.PAYMENT_REQUEST_CODE);
    }
    
    @Override
	public void changeActionBar(){
		Util.setDefaultActionBar(getSherlockActivity().getSupportActionBar(), "Payment Information", true);
	}
}
