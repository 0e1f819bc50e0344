package com.galbedex.base.views.base;


public class TakePhotoAdapter {
}
