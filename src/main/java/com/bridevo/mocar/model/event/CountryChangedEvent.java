package com.bridevo.mocar.model.event;

/**
 * 国家改变事件
 */
public class CountryChangedEvent {
}
