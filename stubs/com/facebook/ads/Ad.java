/*
 * Stand-in for the Facebook Audience Network SDK (not served by any registry here): only the members
 * this app calls. No ad ever loads and no callback is ever made.
 */
package com.facebook.ads;

public interface Ad {
}
