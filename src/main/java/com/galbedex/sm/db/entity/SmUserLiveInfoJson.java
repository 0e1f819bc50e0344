package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class SmUserLiveInfoJson implements Serializable {
}
