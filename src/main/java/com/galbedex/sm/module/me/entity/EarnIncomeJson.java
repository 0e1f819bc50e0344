package com.galbedex.sm.module.me.entity;

import java.io.Serializable;

public class EarnIncomeJson implements Serializable {
}
