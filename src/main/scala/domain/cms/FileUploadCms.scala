package domain.cms
import ai.x.play.json.Jsonx

/**
 * content is a data URL: data:<type>;base64,<data>
 */
case class FileUploadCms(name: String, content: String)

object FileUploadCms {
  implicit val format = Jsonx.formatCaseClass[FileUploadCms]
}
