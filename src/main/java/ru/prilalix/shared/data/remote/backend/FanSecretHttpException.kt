package ru.prilalix.shared.data.remote.backend

/**
 * HTTP-ошибка «Секретного ключа» с сохранением статуса ответа в [status] и текста в [message].
 */
internal class FanSecretHttpException(val status: Int, message: String) : Exception(message)
