// Stand-in for the Umeng update SDK: the details of an available update; not the real SDK.
package com.umeng.update;

/**
 * Describes a newer version; the stand-in never has one to describe.
 */
public class UpdateResponse {
}
