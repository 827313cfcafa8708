package domain.input
import ai.x.play.json.Jsonx

/**
 * content is a data URL: data:<type>;base64,<data>
 */
case class FileUploadInput(name: String, content: String, path: String)

object FileUploadInput {
  implicit val format = Jsonx.formatCaseClass[FileUploadInput]
}
