package com.brimemex.fatigue.core;

public class FatiguePlatform {}
