package domain.input
import ai.x.play.json.Jsonx

/**
 * content is a data URL: data:<type>;base64,<data>
 */
case class FileUpload(name: String, content: String, stationType: Option[String])

object FileUpload {
  implicit val format = Jsonx.formatCaseClass[FileUpload]
}
