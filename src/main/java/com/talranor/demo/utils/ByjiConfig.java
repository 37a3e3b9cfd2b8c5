/*
 * Groups fixed URL strings used by the app: a preview image, an app link, default profile pictures
 * and two web pages.
 */
package com.talranor.demo.utils;

public interface ByjiConfig {


    String previewImageUrl = "http://app.demo-app.example/assets/images/logo.png";
    String appLinkUrl = "https://fb.me/APP_LINK_ID";

    //For profile image
    String google_default = "https://lh3.googleusercontent.com/-XdUIqdMkCWA/AAAAAAAAAAI/AAAAAAAAAAA/4252rscbv5M/photo.jpg";
    /**
     * Built from google_default with a size query appended, so changing google_default changes
     * this value too.
     */
    String google_default_300 = google_default+"?sz=300";
    String facebook_default = "https://fbcdn-profile-a.akamaihd.net/hprofile-ak-xla1/v/t1.0-1/c15.0.50.50/p50x50/1379841_10150004552801901_469209496895221757_n.jpg?oh=be42661a5fb3042b7ebc35af6c34dea8&oe=57298233&__gda__=1463955386_d35ae8cfafed02afcf687e04c15e461f";

    String powered_url = "https://www.powered-by.example";
    String faq_url = "http://www.demo-app.example/";

}
