package com.melvolia.southmoney.model.moments;

/**
 * Element type of FocusGroupList. Nothing reads its members, so it declares none.
 */
public class FocusGroupListItem {
}
