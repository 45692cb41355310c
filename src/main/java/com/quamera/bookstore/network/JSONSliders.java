package com.quamera.bookstore.network;

/**
 * Model for one slider entry: numeric id, image object, display name and url_page. Fields and
 * accessors keep snake_case, so the getter is getUrl_page rather than getUrlPage.
 */
public class JSONSliders {
    private int id;
    private JSONSliderImage slider_image;
    private String slider_name;
    private String url_page;

    /**
     * @return the url_page
     */
    public String getUrl_page() {
        return url_page;
    }

    /**
     * @param url_page the url_page to set
     */
    public void setUrl_page(String url_page) {
        this.url_page = url_page;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the slider_image
     */
    public JSONSliderImage getSlider_image() {
        return slider_image;
    }

    /**
     * @param slider_image the slider_image to set
     */
    public void setSlider_image(JSONSliderImage slider_image) {
        this.slider_image = slider_image;
    }

    /**
     * @return the slider_name
     */
    public String getSlider_name() {
        return slider_name;
    }

    /**
     * @param slider_name the slider_name to set
     */
    public void setSlider_name(String slider_name) {
        this.slider_name = slider_name;
    }
}
