/*
 * Empty class with no fields or methods and no supertype but Object.
 */
package me.pritenia.jichusell.bean.jsonbean;

public class myTakeMoneyJson {
}
