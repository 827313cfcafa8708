package domain
import ai.x.play.json.Jsonx

case class FileOutput(url: String, name: String, size: Long, date: Long, isDirectory: Option[Boolean] = None)

object FileOutput {
  implicit val format = Jsonx.formatCaseClass[FileOutput]
}
