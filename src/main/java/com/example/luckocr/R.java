package com.example.luckocr;

public final class R {
    private R() {
    }
}
