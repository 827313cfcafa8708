// Stand-in for the error replies of the outside messaging library.
package fr.aquasys.rabbitmq.util

import play.api.libs.json.Json

object ErrorUtil {
  def jsonError(message: String, code: Int = 400): String = Json.obj("error" -> code, "message" -> message).toString
}
