/*
 * A plain holder with public string fields and no logic; the id is a string too.
 */
package com.melvolia.southmoney.model.sina;

/**
 * [微博用户bean] The fields of users/show.json that the app reads, named as its JSON keys.
 */
public class User {
    public String id;
    public String name;
    public String profile_image_url;
    public String avatar_hd;
}
