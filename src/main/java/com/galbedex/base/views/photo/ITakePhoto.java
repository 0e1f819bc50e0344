package com.galbedex.base.views.photo;


public interface ITakePhoto {
}
