package com.galbedex.base.views.widget.media;


public class VoicePlayService {
}
