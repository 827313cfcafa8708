/*
 * Holds optional file-search parameters and derives their Play JSON reads and writes via Jsonx.
 */
package domain
import ai.x.play.json.Jsonx

case class FileRegexInput(dirPath: Option[String], regex: Option[String], searchValue: Option[String], deepSearch: Option[Boolean] = None, fileType: Option[String])

object FileRegexInput {
    /**
     * Implicit so Play JSON finds it wherever FileRegexInput is read or written.
     */
    implicit val format = Jsonx.formatCaseClass[FileRegexInput]
}
