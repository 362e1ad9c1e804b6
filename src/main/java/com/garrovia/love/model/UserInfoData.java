/*
 * An empty subclass of BaseData that adds no fields or behaviour of its own.
 */
package com.garrovia.love.model;

public class UserInfoData extends BaseData {
}
