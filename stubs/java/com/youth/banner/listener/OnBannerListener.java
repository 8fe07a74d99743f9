// Stand-in for the youth banner 1.4 library's OnBannerListener: a click on the shown image.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
