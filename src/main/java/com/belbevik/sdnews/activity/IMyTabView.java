/*
 * Lifecycle and image contract that each tab page gives MyTabView.
 */
package com.belbevik.sdnews.activity;

public interface IMyTabView {

	public void viewDidAppear();

	public void viewDidDisappear();

	public int getBackGroundImage();

	public int getSelectImage();
}
