/*
 * Ten page kinds, a Super and a Sub for each of five sections.
 */
package com.cyrotec.activity;

public enum PageTpye {
	MainPageSuper, MainPageSub, GongLueSuper, GongLueSub, PublishSuper, PublishSub, SearchSuper, SearchSub,MineSuper,MineSub
}
