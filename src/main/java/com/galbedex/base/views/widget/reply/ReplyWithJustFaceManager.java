package com.galbedex.base.views.widget.reply;


public class ReplyWithJustFaceManager {
}
