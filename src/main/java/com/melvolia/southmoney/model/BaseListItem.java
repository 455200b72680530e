/*
 * Empty subclass of AVObject that adds no fields or behavior of its own.
 */
package com.melvolia.southmoney.model;

import com.avos.avoscloud.AVObject;

public class BaseListItem extends AVObject {
}
