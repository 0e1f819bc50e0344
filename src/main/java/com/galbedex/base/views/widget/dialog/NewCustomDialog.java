package com.galbedex.base.views.widget.dialog;


public class NewCustomDialog {
}
