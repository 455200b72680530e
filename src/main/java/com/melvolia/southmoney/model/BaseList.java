/*
 * Empty base class; the list wrapper types in this package extend it and inherit no members.
 */
package com.melvolia.southmoney.model;

public class BaseList {
}
