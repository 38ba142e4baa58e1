/*
 * Callback contract through which an additional pager reports scroll progress, page selection and
 * scroll-state changes to whoever implements it.
 */
package com.peltario.comicsisland.tv.listener;

public interface OnExtraPageChangeListener {  
      
    /** 附加ViewPager滚动 */  
    public void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels);  
  
    /** 附加ViewPager页面选中 */  
    public void onExtraPageSelected(int position);  
  
    /** 附加ViewPager滚动状态改变 */  
    public void onExtraPageScrollStateChanged(int state);  
      
}
