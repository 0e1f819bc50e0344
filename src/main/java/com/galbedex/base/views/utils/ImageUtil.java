package com.galbedex.base.views.utils;


public class ImageUtil {
}
