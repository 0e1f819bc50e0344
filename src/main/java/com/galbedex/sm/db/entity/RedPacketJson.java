package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class RedPacketJson implements Serializable {
}
