package com.galbedex.base.views.photo;


public class CropOptions {
}
