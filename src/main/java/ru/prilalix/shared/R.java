package ru.prilalix.shared;

public final class R {
    private R() {}
}
