// Stand-in for the logger of the outside messaging library: one console line a call, with its level.
package fr.aquasys.rabbitmq.util

class LogUtil {
  def debug(message: String): Unit = println(s"[DEBUG] $message")

  def error(message: String): Unit = println(s"[ERROR] $message")

  def printError(error: Throwable): Unit = println(s"[ERROR] $error")
}
