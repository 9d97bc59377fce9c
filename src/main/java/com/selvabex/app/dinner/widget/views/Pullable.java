package com.selvabex.app.dinner.widget.views;

/**
 * 该接口有两个方法需要我们去实现，分别是canPullUp和canPullDown，
 * 都返回布尔类型值。
 * 
 */
public interface Pullable {
	/**
	 * 判断是否可以下拉，如果不需要下拉功能可以直接return false
	 * 
	 * @return true如果可以下拉否则返回false
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以上拉，如果不需要上拉功能可以直接return false
	 * 
	 * @return true如果可以上拉否则返回false
	 */
	boolean canPullUp();
}
