package com.alritro.invitepartner.Fragment.UpLoadImage;

/**
 * Callbacks for picture selection changes; each change carries isSelected and imgChiosePos.
 */
public interface PhotoShowInteface {
	public void atNotiListViewChange(String value, boolean isSelected, int imgChiosePos, int fatherPos);//改变笔数，fatherPos是父亲的位置
	public void atNotiAllChangeHeader(boolean isSelected, int imgChiosePos);//GridView的Header变化
	public void atNotiAllChangeDATA(boolean isSelected, int imgChiosePos, int fatherPos);//GridView的数据变化
	
	public void onChoseItemValue(PhotoAllFragment.CurrentData currentData, int mCurrentItem);
}
