package com.elnobex.app.modules.smartphone.form.events;

import com.elnobex.app.modules.smartphone.form.pojo.FormPojo;

/**
 * The button of a multistep form asks for another step.
 */
public class OnChangePageClickedEvent {

	public enum PageDirection {NEXT, PREVIOUS}

	public PageDirection mDirection;
	public int mPageNumber;
	public FormPojo mFormPojo;

	public OnChangePageClickedEvent(PageDirection direction, int pageNumber, FormPojo formPojo) {
		mDirection = direction;
		mPageNumber = pageNumber;
		mFormPojo = formPojo;
	}
}
