/*
 * Defines a record of three required strings and one optional string, with a hand-written Play
 * JSON format for it. Reading validates each field on its own and gathers every field's error into
 * one JsError, so a bad payload reports all its faults at once; writing leaves stationType out
 * when it is absent.
 */
package domain

import ai.x.play.json._
import play.api.libs.json.{JsError, JsNull, JsObject, JsPath, JsResult, JsSuccess, JsValue, Json, Format}

case class FileToUpdate(name: String, newName: String, fileType: String, stationType: Option[String])

object FileToUpdate {
  implicit val format: Format[FileToUpdate] = new Format[FileToUpdate] {
    // Reads one field; if the value fails to validate, a failed lookup of its path is reported instead
    private def readField[T](json: JsValue, name: String)(implicit dispatcher: OptionValidationDispatcher[T]): JsResult[T] = {
      val path = JsPath \ name
      val resolved = path.asSingleJsResult(json)
      val result = (json \ name).validateAuto[T].repath(path)
      (resolved, result) match {
        // A successful validation wins even if the path lookup failed; otherwise the lookup error,
        // when there is one, replaces the validation error.
        case (_, _: JsSuccess[_]) => result
        case _ => resolved.flatMap(_ => result)
      }
    }

    override def reads(json: JsValue): JsResult[FileToUpdate] = {
      val name = readField[String](json, "name")
      val newName = readField[String](json, "newName")
      val fileType = readField[String](json, "fileType")
      val stationType = readField[Option[String]](json, "stationType")
      // Collecting from all four results means a payload lacking both name and fileType reports
      // both paths.
      Seq(name, newName, fileType, stationType).collect{ case (JsError(e)) => e }.flatten match {
        case Seq() => {
          try {
            JsSuccess(FileToUpdate(name.get, newName.get, fileType.get, stationType.get))
          } catch {
            case e: IllegalArgumentException => {
              import java.io.{StringWriter, PrintWriter}
              val sw = new StringWriter()
              val pw = new PrintWriter(sw)
              e.printStackTrace(pw)
              JsError(play.api.libs.json.JsonValidationError(sw.toString, e));
            }
          }
        }
        case x => JsError(x)
      }
    }

    // Dropping JsNull values omits stationType when it is None.
    override def writes(obj: FileToUpdate): JsObject = JsObject(Seq(
      "name" -> Json.toJson(obj.name),
      "newName" -> Json.toJson(obj.newName),
      "fileType" -> Json.toJson(obj.fileType),
      "stationType" -> Json.toJson(obj.stationType)).filterNot(_._2 == JsNull))
  }
}
