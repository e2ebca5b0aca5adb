/*
 * Declares an empty public class with no fields or methods.
 */
package com.rallalin.clstoeng.advert;

public class AdvertPlutoAdapter {
}
