/*
 * Adds no fields, so parsing keeps only BaseData's id, code and msg.
 */
package com.garrovia.love.model;

public class GsonListUserDataItem extends BaseData {
}
