package me.pritenia.jichusell.bean;

/**
 * Reply type of addaccount and getdeposit; no caller reads a member.
 */
public class TakeMoney {

}
