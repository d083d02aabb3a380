package com.ralneria.coolplay.domain;

public class User {
}
