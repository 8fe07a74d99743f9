// Stand-in for the youth banner 1.4 library's Transformer: the page change animations (the stand-in
// Banner changes pages without animation).
package com.youth.banner;

public enum Transformer {
    Tablet
}
