/*
 * Holds a file to delete, with its name, file type and optional station type, and a JSON format
 * for it.
 */
package domain
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.Reads._
import ai.x.play.json.Jsonx

case class FileToDelete(  
  name: String,
  fileType: String,
  stationType: Option[String] 
)

object FileToDelete {
  /**
   * Built with Jsonx so that case class defaults fill in JSON fields that are missing.
   */
  implicit val format = Jsonx.formatCaseClassUseDefaults[FileToDelete]
}
