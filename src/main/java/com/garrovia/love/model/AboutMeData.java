/*
 * Carries only BaseData's id, code and msg and adds no fields of its own.
 */
package com.garrovia.love.model;

public class AboutMeData extends BaseData {
}
