package com.ralneria.coolplay.domain;

public class Topic_1 {
}
