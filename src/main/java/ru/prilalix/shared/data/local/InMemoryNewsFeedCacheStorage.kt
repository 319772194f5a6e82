package ru.prilalix.shared.data.local
