package com.lantelor.toylite;

/**
 * app 全局静态配置类
 * 
 */
public class AppConfig {
	/**
	 * 是否测试模式
	 */
	public static boolean DEBUG = false;
	/**
	 * 是否从后台返回的提醒跳转到商品详情
	 */
	public static boolean is_jump_to_mall_detail = false;
	
	/**
	 * 商城关注页（0），二级页（1），商品详情页（2）跳转
	 */
	public static int jump_to_main_mall = 0;
	
	/**
	 * 是否从后台返回的提醒跳转到订单详情
	 */
	public static boolean is_jump_to_my_order = false;
	
	/**
	 * 刷新我的订单
	 */
	public static boolean is_refresh_my_order = false;
	
	/**
	 * 家长头像是否需要更新
	 */
	public static boolean parentLogoChange = true;
	/**
	 * 是否从后台返回的提醒跳转到用户中心
	 */
	public static boolean is_jump_to_user_center = false;
	
	/**
	 * 是否从后台返回的提醒跳转到优惠券页面
	 */
	public static boolean is_jump_to_coupon = false;
	/**
	 * 是否从后台返回的提醒跳转到购物车
	 */
	public static boolean is_jump_to_shopping_cart = false;

	/** 订单页面是否跳转标记 */
	public static String REFRESH_MY_ORDER = "";

    /**
     * 是否重置mall页面webview
     */
    public static boolean is_reload_mall_webview = true;


	/**
	 * 是否刷新购物车
	 */
	public static boolean is_refresh_shopping_cart=false;

	/**
	 * 是否讯飞渠道
	 */
	public static boolean is_xunfei_channel = false;

	/**
	 * 是否跳转到邀请家庭成员页面
	 */
	public static boolean is_jump_to_invite_members = false;

}
