/*
 * Serves file operations for JSON messages and returns each answer as a JSON string: listing,
 * uploading, renaming, deleting and compressing files under directories named by environment
 * variables. Every public handler first validates the incoming JsValue with a Reads or an implicit
 * format, then resolves a base directory, and most then call a shared helper. Listings go through
 * FolderUtil and getOutputs, which turns File objects into FileOutput records with a public URL.
 * Uploads decode a base64 data string and write it to disk, but only after isInDirectory confirms
 * that the final path stays under its base directory. No mutable state is shared; each call reads
 * the environment again.
 */
package controllers

import java.io._
import java.text.Normalizer
import javax.inject.Inject

import constants.StationTypeConstants._
import dao.PictureDao
import domain.cms.FileUploadCms
import domain.input.{FileUpload, FileUploadInput}
import domain.{FileOutput, FileRegexInput, FileToDelete, FileToUpdate}
import fr.aquasys.daeau.quality.itf.{QualitometerDao, SampleDao}
import fr.aquasys.rabbitmq.util.ErrorUtil.jsonError
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.FileUtil
import org.apache.commons.lang3.StringUtils
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import util.FolderUtil

import scala.util.{Failure, Success, Try}

/**
 * The DAOs resolve station codes and laboratory references for document lookups, and logUtil
 * reports each validation or filesystem failure. The Scala implicit keyword marks this whole
 * parameter list as implicit, not only logUtil.
 */
class FilesController @Inject()(
                                 implicit logUtil: LogUtil,
                                 pictureDao: PictureDao,
                                 qualitometerDao: QualitometerDao,
                                 sampleDao: SampleDao) {

	/**
	 * Reads the mandatory "code" field; validation fails when it is absent or is not a string.
	 */
	val pictureRead: Reads[String] = (JsPath \ "code").read[String]
	/**
	 * These vals hold environment variable names, not paths; each handler resolves the real
	 * directory through sys.env when it is called.
	 */
	val ftpRoot = "UPLOAD_DIRECTORY"
	val dirPicturesEnv = "PICTURES_DIRECTORY"
  val dirPublicEnv = "PUBLIC_DIRECTORY"
	val dirDocumentsEnv = "DOCUMENTS_DIRECTORY"
	val dirCartoEnv = "MAP_DIRECTORY"
	val documentsEnv = "DOCUMENTS_DIRECTORY"
	val contentsUrl: String = "URL_UTILS"
	val cmsDirectory = "CMS_DIRECTORY"
	val dirModelsQualiteEnv = "MODELS_QUALITE_DIRECTORY"
	val dirModelsEnv = "MODELS_DIRECTORY"
	/**
	 * Matching elsewhere is a plain suffix check, so upper and lower case are listed separately; a
	 * mixed-case ".Jpg" matches neither.
	 */
	val picturesExtensions = Seq(".jpg", ".JPG", ".jpeg", ".JPEG", ".png", ".PNG", ".gif", ".GIF", ".img", ".IMG",
    ".jpe", ".JPE", ".bmp", ".BMP", ".tif", ".TIF")
  val documentsExtensions = Seq(".doc", ".DOC", ".docx", ".DOCX", ".pdf", ".PDF", ".xls", ".XLS", ".xlsx", ".csv", ".CSV",
    ".XLSX", ".xlsm", ".XLSM", ".ods", ".xsd", ".XSD", ".ODS", ".odt", ".ODT", ".zip", ".ZIP", ".xml", ".XML", ".odp",
    ".ODP", ".ppt", ".PPT", ".pptx", ".PPTX", ".txt", ".TXT", ".sql", ".SQL", ".bat", ".jasper", ".BAT")
  val cartoExtensions = Seq(".kml")
	val codeRead: Reads[String] = (JsPath \ "code").read[String]
  val nameRead: Reads[String] = (JsPath \ "name").read[String]
	/**
	 * Both ids are needed: validation fails if either "idStation" or "idOperation" is missing, and
	 * the result is an (idStation, idOperation) tuple.
	 */
	val idStationIdOperationRead: Reads[(Double, Double)] = ((JsPath \ "idStation").read[Double] and (JsPath \
    "idOperation").read[Double]).tupled
	val idStationRead: Reads[Double] = (JsPath \ "idStation").read[Double]
	val stationTypeReads: Reads[String] = (JsPath \ "stationType").read[String]
	/**
	 * "path" is required and "filter" is optional, so a message without a filter lists the whole
	 * directory in readFTPFiles.
	 */
	val readFTPread: Reads[(String, Option[String])] =
	  ((JsPath \ "path").read[String] and (JsPath \ "filter").readNullable[String]).tupled
  // "tx" is the optional compression quality; getFile uses 0.1 when it is absent.
  val compressRead: Reads[(String, Option[Double])] =
    ((JsPath \ "name").read[String] and (JsPath \ "tx").readNullable[Double]).tupled

  // Ignores the message and serialises every piezometer picture record the DAO returns.
  def getAllPiezometerPictures(message: JsValue): String ={
    Json.toJson(pictureDao.getAllPiezometerPicture()).toString()
  }

  // Lists documents whose file names contain the code, ignoring case, by delegating to getFilesFTP
  // with the document extensions.
  def getStationDocuments(message: JsValue): String = {
	  message.validate[String](codeRead).fold(
		  error => {
			  logUtil.error(s"Error validate Json to get Documents :\n$error")
			  Json.obj("error" -> 400).toString()
		  },
		  code => {
			  getFilesFTP(Some(code), documentsExtensions, documentsEnv)
		  }
	  )
  }

  // Searches below a folder given relative to the URL_UTILS base. The ".." and embedded-base
  // checks run before any path is built, so a request cannot climb out of that base through the
  // relative part.
  def getFilesWithRegex(message: JsValue): String = {
    message.validate[FileRegexInput].fold(
      error => {
        jsonError(s"Can't get File regex input : $error", 400)
      },
      input => {
        // A missing URL_UTILS variable throws here, outside the fold's error branch, so the caller
        // gets an exception rather than a JSON error.
        val contentsPath = sys.env.getOrElse(contentsUrl, throw new Exception("No URL_UTILS on .env"))
        if(input.dirPath.exists(_.contains(".."))){
          jsonError("Can't have a path with '..' in it")
        } else if(input.dirPath.exists(_.contains(contentsPath))) {
          jsonError("Path must be relative from the FTP root")
        } else {
          val relativePath = input.dirPath.getOrElse("")
          // Drops a single leading slash so that the relative part joins cleanly onto the base:
          // "/docs/2020" becomes "docs/2020".
          val correctedPath = if(relativePath.startsWith("/")) relativePath.drop(1) else relativePath
          val absoluteDirPath = FileUtil.toPath(contentsPath) + correctedPath
          // deepSearch is optional, and only an explicit true turns on the recursive search; None
          // and false both search one level.
          val result = getOutputs(
            FolderUtil.findInDirWithRegex(
              absoluteDirPath, input.regex, input.deepSearch.contains(true), input.fileType, input.searchValue)
          )
          Json.toJson(result).toString()
        }
      }
    )
  }

  // Looks up the station's code and the operation's laboratory reference and number, then searches
  // the documents tree for files that match them.
  def getOperationDocuments(message: JsValue): String = {
	  message.validate[(Double, Double)](idStationIdOperationRead).fold(
		  error => {
			  logUtil.error(s"Error validate Json to get Documents :\n$error")
			  Json.obj("error" -> 400).toString()
		  },
      read => {
        getFilesOperationFTP(
          qualitometerDao.getBSSCode(read._1), sampleDao.getRefMainLabo(read._1, read._2), sampleDao.getNumLabo(read._1, read._2), documentsExtensions
        )
      }
	  )
  }

  // Like getOperationDocuments, but it gathers the laboratory references and numbers of every
  // operation of the station. Blank values are dropped so that an empty label does not take part
  // in the match.
  def getAllOperationDocuments(message: JsValue): String = {
    message.validate[Double](idStationRead).fold(
      error => {
        logUtil.error(s"Error validate Json to get Documents :\n$error")
        Json.obj("error" -> 400).toString()
      },
      idStation => {
        sys.env.get(documentsEnv) match {
          case Some(dir) =>
            val stationCode = qualitometerDao.getBSSCode(idStation)
            val allRef = sampleDao.getAllRefMainLabo(idStation)
            val allNum = sampleDao.getAllNumLabo(idStation)
            val files = FolderUtil.findInDirRec(new File(dir), documentsExtensions, stationCode,
              (allRef ++ allNum).filter(_.nonEmpty))

            val result = getOutputs(files)
            Json.toJson(result).toString()
          case None =>
            logUtil.error("Error get environnement variable")
            Json.obj("error" -> 400).toString()
        }
      }
    )
  }

  // Lists pictures whose names contain the code, ignoring case, by delegating to getFilesFTP with
  // the picture extensions.
  def getStationPictures(message: JsValue): String = {
	  message.validate[String](codeRead).fold(
		  error => {
			  logUtil.error(s"Error validate Json to get Pictures :\n$error")
			  Json.obj("error" -> 400).toString()
		  },
		  code => {
			  getFilesFTP(Some(code), picturesExtensions, dirPicturesEnv)
		  }
	  )
  }

  // Finds one file in the pictures directory, either by its full name or by its name without the
  // last extension, so "avatar" matches "avatar.png". If nothing matches, it returns an empty
  // FileOutput with zero size and date rather than an error.
  def getProfilePicture(message: JsValue): String = {
    message.validate[String](nameRead).fold(
      error => {
        logUtil.error(s"Error validate Json to get Pictures :\n$error")
        Json.obj("error" -> 400).toString()
      },
      name => {
        // sys.env(...) is Map.apply, so an unset PICTURES_DIRECTORY throws NoSuchElementException
        // instead of returning JSON.
        val file = new File(sys.env(dirPicturesEnv))
        if (file.exists && file.isDirectory) {
          val pictures = file
            .listFiles
            .filter(_.isFile)
            .map {
              file =>
                // Backslashes are turned into forward slashes so that Windows paths come out in
                // the same form as Unix ones.
                val path = sys.env(dirPicturesEnv).replaceAll("\\\\", "/")
                FileOutput(path, file.getName, file.length, file.lastModified)
            }
          val picture = pictures.find(p => p.name == name || StringUtils.substringBeforeLast(p.name, ".") == name).getOrElse( FileOutput("", "", 0, 0) )
          Json.toJson(picture).toString()
        }
        else {
          logUtil.debug(s"No files found for directory: ${sys.env(dirPicturesEnv)}")
          Json.toJson(Seq.empty[String]).toString()
        }
      }
    )
  }

  // Returns the first public picture whose name contains the given name, ignoring case, or a 404
  // JSON error.
  def getPublicPictures(message: JsValue): String = {
    message.validate[String](nameRead).fold(
      error => {
        logUtil.error(s"Error validate Json to get Pictures :\n$error")
        Json.obj("error" -> 400).toString()
      },
      name => {
        // PUBLIC_DIRECTORY is used only when it is set and not blank after trimming. Otherwise the
        // upload root gets the suffix "_PUBLIC", so "/data/ftp" becomes "/data/ftp_PUBLIC". The
        // same rule is repeated in uploadPublicPicturesFTP, deleteFile and updateFile.
        val path = if (sys.env.contains(dirPublicEnv) && !sys.env.get(dirPublicEnv).map(_.trim).contains("")) {
          sys.env(dirPublicEnv).trim
        } else {
          sys.env(ftpRoot) + "_PUBLIC"
        }
        getPublicFilesFTP(Some(name), picturesExtensions, path)
      }
    )
  }

	/**
	 * Lists every picture in the pictures directory; with code set to None, getFilesFTP applies no
	 * name filter.
	 */
	def getAllPicturesFTP(message: JsValue): String = {
		getFilesFTP(None, picturesExtensions, dirPicturesEnv)
	}

	/**
	 * Lists the model files for one station type. Each type has its own sub-folder under
	 * MODELS_DIRECTORY, and the folder is appended to the variable's value with no separator
	 * added.
	 */
	def getAllModelsFtp(message: JsValue): String = {
		message.validate[String](stationTypeReads).fold(
			error => {
				logUtil.error("Can't parse json on getting Model Files by type:\n" + error )
        Json.obj("error" -> 400).toString()
			},
			stationType => {
				val envDirectory = sys.env.get(dirModelsEnv)
				envDirectory match {
					case Some(e) => {
            // The types are matched by exact equality here, while uploadModelsFTP, deleteFile and
            // updateFile use contains. Any other value lists the models root itself.
            val directory: String = stationType match {
							case STATION_TYPE_PIEZOMETER =>
								e + "PIEZOMETRIE/"
							case STATION_TYPE_PIEZOMETER_RESEARCH =>
								e + "PIEZOMETRIE/BILANS/"
							case STATION_TYPE_QUALITOMETER =>
								e + "QUALITE/"
							case STATION_TYPE_QUALITOMETER_RESEARCH =>
								e + "QUALITE/BILANS/"
							case STATION_TYPE_INSTALLATION =>
								e + "installations/"
              case "mail" =>
                e + "MAIL/"
              case "XSD" =>
                e + "XSD/"
              case _ =>
								e
						}
            val file = new File(directory)
            if (file.exists && file.isDirectory) {
              val models = file
                .listFiles
                .filter(_.isFile)
                .map {
                  file =>
                    val path = directory.replaceAll("\\\\", "/")
                    // Keeps only the part of the path from "/MODELES" onward, so
                    // "/srv/MODELES/QUALITE/" is reported as "/MODELES/QUALITE/".
                    val dirFormatted = path.substring(path.indexOf("/MODELES"),path.length)
                    FileOutput(dirFormatted, file.getName, file.length, file.lastModified)
                }.toList
              Json.toJson(models).toString()
            }
            else {
              logUtil.debug(s"No files found for directory: $directory")
              Json.toJson(Seq.empty[String]).toString()
            }
          }
          case None => {
            logUtil.error(s"Directory does not exist: ${envDirectory}")
            Json.toJson(Seq.empty[FileOutput]).toString()
          }
        }
      }
		)
	}

  // Collects the non-empty laboratory labels and sorts them with the shortest first, then searches
  // the documents tree recursively for files tied to the station code and those labels. Both
  // labels are optional; if neither is present, an empty label list is passed.
  def getFilesOperationFTP(codeStation: Option[String], refOperation: Option[String],
                           numLabo: Option[String], extensions: Seq[String]): String = {
    sys.env.get(documentsEnv) match {
      case Some(dir) =>
        val labelsMatch =
          Seq(refOperation.getOrElse(""), numLabo.getOrElse("")).filter(_.nonEmpty).sortWith(_.length < _.length)
        val files = FolderUtil.findInDirRec(new File(dir), extensions, codeStation, labelsMatch)
        val result = getOutputs(files)
        Json.toJson(result).toString()
      case None =>
        logUtil.error("Error get environnement variable")
        Json.obj("error" -> 400).toString()
    }
  }

	/**
	 * Lists the files with the given extensions in the directory named by directoryEnv. When a
	 * code is given, it keeps only the entries whose normalised output name contains that code,
	 * ignoring case. A missing variable gives a 400 error, while a directory with no matches gives
	 * an empty array.
	 */
	def getFilesFTP(code: Option[String] = None, extensions: Seq[String], directoryEnv: String): String = {
    sys.env.get(directoryEnv) match {
      case Some(directory) =>
          FolderUtil.getAllListOfFilesWithExtensions (new File (directory), extensions) match {
            case Some (listFiles) => {
              val result = getOutputs (listFiles)
              val filteredResult = code match {
                // The filter runs on the output name from getOutputs, which has its accents
                // already removed, not on the raw file name.
                case Some (codeName) => result.filter (_.name.toLowerCase.contains (codeName.toLowerCase) )
                case None => result
              }
              Json.toJson (filteredResult).toString ()
            }
            case None =>
              logUtil.debug ("No files found")
              Json.toJson (Seq.empty[FileOutput] ).toString ()
          }
      case None =>
        logUtil.error("Error get environnement variable")
        Json.obj("error" -> 400).toString()
    }
	}

  // Same as getFilesFTP, but it takes a literal path instead of the name of an environment
  // variable.
  def getFilesFTPWithPath(code: Option[String] = None, extensions: Seq[String], path: String): String = {
    FolderUtil.getAllListOfFilesWithExtensions (new File (path), extensions) match {
      case Some (listFiles) =>
        val result = getOutputs (listFiles)
        val filteredResult = code match {
          case Some (codeName) => result.filter (_.name.toLowerCase.contains (codeName.toLowerCase) )
          case None => result
        }
        Json.toJson (filteredResult).toString ()
      case None =>
        logUtil.debug ("No files found")
        Json.toJson (Seq.empty[FileOutput] ).toString ()
    }
  }

  // Returns a single FileOutput: the first listed file whose name contains the requested name,
  // ignoring case. When no name is given it finds nothing and answers 404, just as when nothing
  // matches.
  def getPublicFilesFTP(name: Option[String] = None, extensions: Seq[String], path: String): String = {
    FolderUtil.getAllListOfFilesWithExtensions (new File(path), extensions) match {
      case Some(listFiles) =>
        val result = getOutputs(listFiles)
        val filteredResult = name match {
          case Some(codeName) => result.find(_.name.toLowerCase.contains(codeName.toLowerCase))
          case None => None
        }
        if (filteredResult.isDefined) {
          Json.toJson(filteredResult).toString()
        } else {
          logUtil.debug(s"No files found with name: $name")
          Json.obj("error" -> 404).toString()
        }
      case None =>
        logUtil.debug("No files found")
        Json.obj("error" -> 404).toString()
    }
  }

  // Writes an uploaded picture into PICTURES_DIRECTORY through upload.
  def uploadPicturesFTP(message: JsValue): String = {
	  message.validate[FileUploadInput].fold(
		  error => {
			  logUtil.error(s"Error validate Json to get Picture :\n$error")
			  Json.obj("error" -> 404).toString()
		  },
		  read => {
			  upload(read, dirPicturesEnv)
		  }
	  )
  }

  // Uploading a profile picture replaces any earlier file with the same base name: uploading
  // "me.jpg" first deletes "me.png" from the pictures directory.
  def uploadProfilePictureFtp(message: JsValue): String = {
    message.validate[FileUpload].fold(
      error => {
        logUtil.error(s"Error validate Json to get Picture :\n$error")
        Json.obj("error" -> 404).toString()
      },
      read => {
        val fileToDelete = StringUtils.substringBeforeLast(read.name, ".")
        uploadPublicPicture(read, sys.env(dirPicturesEnv), fileToDelete)
      }
    )
  }

  // Writes the upload into the public directory chosen by the same rule as getPublicPictures,
  // without deleting anything first.
  def uploadPublicPicturesFTP(message: JsValue): String = {
    message.validate[FileUpload].fold(
      error => {
        logUtil.error(s"Error validate Json to get Picture :\n$error")
        Json.obj("error" -> 404).toString()
      },
      read => {
        val path = if (sys.env.contains(dirPublicEnv) && !sys.env.get(dirPublicEnv).map(_.trim).contains("")) {
          sys.env(dirPublicEnv).trim
        } else {
          sys.env(ftpRoot) + "_PUBLIC"
        }
        uploadPublicPicture(read, path)
      }
    )
  }

	/**
	 * Places an uploaded model in the sub-folder for its station type and creates that sub-folder,
	 * along with its parent for the BILANS folders, before writing. The guards use contains and
	 * are tested in order, so the first case whose constant appears in the type wins. Any other
	 * type writes to the models root.
	 */
	def uploadModelsFTP(message: JsValue): String = {
		message.validate[FileUpload].fold(
			error => {
				logUtil.error(s"Error validate Json to upload Model :\n$error")
        Json.obj("error" -> 400).toString()
			},
			read => {
				val envDirectory = sys.env.get(dirModelsEnv)
				envDirectory match {
					case Some(directory) => {
            val path: String = read.stationType match {
							case e if e.contains(STATION_TYPE_PIEZOMETER) =>
                FileUtil.createDir(directory + "PIEZOMETRIE/")
								directory + "PIEZOMETRIE/"
							case e if e.contains(STATION_TYPE_PIEZOMETER_RESEARCH) =>
                FileUtil.createDir(directory + "PIEZOMETRIE/")
                FileUtil.createDir(directory + "PIEZOMETRIE/BILANS/")
								directory + "PIEZOMETRIE/BILANS/"
							case e if e.contains(STATION_TYPE_QUALITOMETER) =>
                FileUtil.createDir(directory + "QUALITE/")
								directory + "QUALITE/"
							case e if e.contains(STATION_TYPE_QUALITOMETER_RESEARCH) =>
                FileUtil.createDir(directory + "QUALITE/")
                FileUtil.createDir(directory + "QUALITE/BILANS/")
								directory + "QUALITE/BILANS/"
							case e if e.contains(STATION_TYPE_INSTALLATION) =>
                FileUtil.createDir(directory + "installations/")
								directory + "installations/"
              case e if e.contains("mail") =>
                FileUtil.createDir(directory + "MAIL/")
                directory + "MAIL/"
              case e if e.contains("XSD") =>
                FileUtil.createDir(directory + "XSD/")
                directory + "XSD/"
              case _ =>
								directory
						}
            uploadPublicPicture(read, path)
					}
          case None => {
            logUtil.error(s"Directory does not exist: ${envDirectory}")
            Json.obj("error" -> 404).toString()
          }
        }
      }
		)
	}

	/**
	 * Writes an uploaded document into DOCUMENTS_DIRECTORY through upload.
	 */
	def uploadDocumentsFTP(message: JsValue): String = {
		message.validate[FileUploadInput].fold(
			error => {
				logUtil.error(s"Error validate Json to get Documents :\n$error")
				Json.obj("error" -> 404).toString()
			},
			read => {
				upload(read, dirDocumentsEnv)
			}
		)
	}

  // Writes an upload under the upload root, at the sub-path the client supplies; see uploadpath.
  def uploadFTP(message: JsValue): String = {
    message.validate[FileUploadInput].fold(
      error => {
        logUtil.error(s"Error validate Json to get Documents :\n$error")
        Json.obj("error" -> 404).toString()
      },
      read => {
        uploadpath(read, ftpRoot)
      }
    )
  }

	/**
	 * Writes an uploaded map file into MAP_DIRECTORY through upload.
	 */
	def uploadCartoFTP(message: JsValue): String = {
		message.validate[FileUploadInput].fold(
			error => {
				logUtil.error(s"Error validate Json to get Carto :\n$error")
				Json.obj("error" -> 404).toString()
			},
			read => {
				upload(read, dirCartoEnv)
			}
		)
	}

	/**
	 * Expects a data-URL string such as "data:image/png;base64,AAAA". Only the part after the
	 * first comma is decoded, by the MIME decoder, which ignores line breaks. Content without a
	 * comma gives a 400 error. A missing variable, a path that escapes the directory, and any IO
	 * error are all caught by the Try and sent back as {"error": message}.
	 */
	def upload(read: FileUploadInput, env: String): String = {
    val content = read.content.split(',')

		if(content.size >= 2){
      // Decoding happens before the Try, so malformed base64 throws IllegalArgumentException to
      // the caller instead of producing a JSON error.
      val data = java.util.Base64.getMimeDecoder.decode(content(1))
			Try {
				sys.env.get(env) match {
					case Some(directory) =>
						val filePath: String = {
							if(File.separator.equals(directory.last)){
								directory + read.name
							}else{
								directory + File.separator + read.name
							}
						}
						// Canonicalising the path resolves ".." and symlinks, so a name like
						// "../x" that escapes the directory is refused before any file is opened.
						if (!isInDirectory(directory, filePath)) {
							throw new Exception("File path is outside of the directory")
						}
						logUtil.debug(s"File path : $filePath")
						val stream: FileOutputStream = new FileOutputStream(filePath)
						stream.write(data)
						stream.close()
						logUtil.debug(s"File created : $filePath")
					case None =>
						logUtil.debug(s"Variable d'environnement non connu")
						throw new Exception("Unknown environment variable")
				}
			} match {
				case Success(_) =>
					logUtil.debug(s"Success after file creation!")
					Json.obj("insert" -> 1).toString()
				case Failure(exception) =>
					logUtil.error(s"Error during file creation : ${exception.getMessage}")
					Json.obj("error" -> exception.getMessage).toString()
			}
		} else {
			logUtil.error(s"Error validate Json to get Documents")
			Json.obj("error" -> 400).toString()
		}
	}

  // Creates the target directory if it is missing, writes the decoded content there, and returns
  // {"insert": 1}. When fileToDelete is non-empty, every file in the directory whose name minus
  // its last extension equals fileToDelete is deleted first. The delete runs after the containment
  // check, so a rejected path deletes nothing.
  def uploadPublicPicture(read: FileUpload, path: String, fileToDelete: String = ""): String = {
    val content = read.content.split(',')

    if(content.size >= 2){
      val data = java.util.Base64.getMimeDecoder.decode(content(1))
      Try {
        FileUtil.createDir(path)
        // FileUtil.toPath(path) is used as a prefix onto which the name is appended directly.
        val filePath: String = FileUtil.toPath(path) + read.name
        if (!isInDirectory(path, filePath)) {
          throw new Exception("File path is outside of the directory")
        }
        logUtil.debug(s"File path : $filePath")
        if(!fileToDelete.isEmpty) {
          // listFiles lists the same directory that createDir has just made sure exists.
          val menuPictures = new File(path).listFiles
          menuPictures.filter(p => StringUtils.substringBeforeLast(p.getName, ".") == fileToDelete).foreach(_.delete())
        }
        val stream: FileOutputStream = new FileOutputStream(filePath)
        stream.write(data)
        stream.close()
        logUtil.debug(s"File created : $filePath")
      } match {
        case Success(_) =>
          logUtil.debug(s"Success after file creation!")
          Json.obj("insert" -> 1).toString()
        case Failure(exception) =>
          logUtil.error(s"Error during file creation : ${exception.getMessage}")
          logUtil.printError(exception)
          Json.obj("error" -> exception.getMessage).toString()
      }
    } else {
      logUtil.error(s"Error validate Json to get Documents")
      Json.obj("error" -> 400).toString()
    }
  }

  // Cleans the file name before writing it under the client-given sub-path of the directory.
  // Accents are stripped and spaces become underscores, so "Été rapport.pdf" is stored as
  // "Ete_rapport.pdf". The cleaned name is returned in the success JSON because it may differ from
  // the one sent.
  def uploadpath(read: FileUploadInput, env: String): String = {
    val content = read.content.split(',')
    val splitName = StringUtils.stripAccents(read.name).split('.')
    val date = DateTime.now()

    val name = splitName.mkString(".").replaceAll(" ", "_")

    if (content.size >= 2) {
      val data = java.util.Base64.getMimeDecoder.decode(content(1))
      Try {
        sys.env.get(env) match {
          case Some(directory) =>
            // Joins the directory, the client path and the name with separators. The containment
            // check that follows runs on this joined path, so a client path with ".." cannot move
            // the file outside the directory.
            val filePath: String = {
              if (File.separator.equals(directory.last)) {
                if (File.separator.equals(read.path.last)) {
                  directory + read.path + name

                } else {
                  directory + read.path + File.separator + name

                }
              } else {
                if (File.separator.equals(read.path.last)) {
                  directory + File.separator + read.path + name

                } else {
                  directory + File.separator + read.path + File.separator + name

                }
              }
            }
            if (!isInDirectory(directory, filePath)) {
              throw new Exception("File path is outside of the directory")
            }
            logUtil.debug(s"File path : $filePath")
            val stream: FileOutputStream = new FileOutputStream(filePath)
            stream.write(data)
            stream.close()
            logUtil.debug(s"File created : $filePath")
          case None =>
            logUtil.debug(s"Variable d'environnement non connu")
            throw new Exception("Unknown environment variable")
        }
      } match {
        case Success(_) =>
          logUtil.debug(s"Success after file creation!")
          Json.obj("insert" -> 1, "name" -> name).toString()
        case Failure(exception) =>
          logUtil.error(s"Error during file creation : ${exception.getMessage}")
          Json.obj("error" -> exception.getMessage).toString()
      }
    } else {
      logUtil.error(s"Error validate Json to get Documents")
      Json.obj("error" -> 400).toString()
    }
  }

  // Deletes one file inside the base directory chosen by fileType. A model file is located in its
  // station-type sub-folder, using the same contains rules as uploadModelsFTP. Answers: {"delete":
  // 1} on success, 400 when the path is outside the directory or the file is missing, and 500 when
  // File.delete returns false.
  def deleteFile(message: JsValue): String = {
	  message.validate[FileToDelete](FileToDelete.format).fold(
		  error => {
			  logUtil.error(s"Error validate Json to get Documents :\n$error")
			  Json.obj("error" -> 400).toString()
		  },
		  read => {
        val path: String = read.fileType match {
          // getOrElse throws when the variable is unset; this happens inside the success branch of
          // the fold, so the exception reaches the caller rather than a JSON reply.
          case "document" => sys.env.getOrElse(dirDocumentsEnv, throw new Exception("DOCUMENTS_DIRECTORY directory is not defined in ENV"))
          case "picture" => sys.env.getOrElse(dirPicturesEnv, throw new Exception("PICTURES_DIRECTORY directory is not defined in ENV"))
          case "cms" => sys.env.getOrElse(cmsDirectory, throw new Exception("CMS_DIRECTORY directory is not defined in ENV"))
          case "carto" => sys.env.getOrElse(dirCartoEnv, throw new Exception("MAP_DIRECTORY directory is not defined in ENV"))
          case "public" => if (sys.env.contains(dirPublicEnv) && !sys.env.get(dirPublicEnv).map(_.trim).contains("")) {
              sys.env(dirPublicEnv).trim
            } else {
              sys.env(ftpRoot) + "_PUBLIC"
            }
          case "model" =>
            val directory = FileUtil.toPath(sys.env.getOrElse(dirModelsEnv, throw new Exception("MODELS_DIRECTORY directory is not defined in ENV")))
            read.stationType match {
              case e if e.contains(STATION_TYPE_PIEZOMETER) =>
                directory + "PIEZOMETRIE/"
              case e if e.contains(STATION_TYPE_PIEZOMETER_RESEARCH) =>
                directory + "PIEZOMETRIE/BILANS/"
              case e if e.contains(STATION_TYPE_QUALITOMETER) =>
                directory + "QUALITE/"
              case e if e.contains(STATION_TYPE_QUALITOMETER_RESEARCH) =>
                directory + "QUALITE/BILANS/"
              case e if e.contains(STATION_TYPE_INSTALLATION) =>
                directory + "installations/"
              case e if e.contains("mail") =>
                directory + "MAIL/"
              case e if e.contains("XSD") =>
                directory + "XSD/"
              case _ =>
                directory
            }
          case _ =>
            logUtil.error(s"Error : unknown fileType should be document, picture, cms, carto, public or model")
            ""
        }
        val filePath: String = FileUtil.toPath(path) + read.name
        val file: File = new File (filePath)

        // The path is checked before existence, so a path that escapes the directory is refused
        // even if it points to a real file.
        if (!isInDirectory(path, filePath)) {
          logUtil.error (s"Error : file outside of directory : ${file.getPath}")
          Json.obj ("error" -> 400).toString ()
        } else if (file.exists) {
          if (file.delete) {
            logUtil.debug (s"Success after file deletion!")
            Json.obj ("delete" -> 1).toString ()
          } else {
            logUtil.error (s"Error on file deletion")
            Json.obj ("error" -> 500).toString ()
          }
        } else {
          logUtil.error (s"Error : file not found : ${file.getPath}")
          Json.obj ("error" -> 400).toString ()
        }
      }
	  )
  }

  // Renames a file within one base directory, resolved the same way as in deleteFile. Both the old
  // and the new name must resolve inside that directory, so a rename cannot move a file elsewhere.
  // Answers: {"update": 1} on success, 500 when renameTo fails, and 400 when the path is outside
  // the directory or the file is missing.
  def updateFile(message: JsValue): String = {
    message.validate[FileToUpdate](FileToUpdate.format).fold(
      error => {
        logUtil.error(s"Error validate Json to get File :\n$error")
        Json.obj("error" -> 400).toString()
      },
      read => {
        val path: String = read.fileType match {
          case "document" => sys.env.getOrElse(dirDocumentsEnv, throw new Exception("DOCUMENTS_DIRECTORY directory is not defined in ENV"))
          case "picture" => sys.env.getOrElse(dirPicturesEnv, throw new Exception("PICTURES_DIRECTORY directory is not defined in ENV"))
          case "cms" => sys.env.getOrElse(cmsDirectory, throw new Exception("CMS_DIRECTORY directory is not defined in ENV"))
          case "carto" => sys.env.getOrElse(dirCartoEnv, throw new Exception("MAP_DIRECTORY directory is not defined in ENV"))
          case "public" => if (sys.env.contains(dirPublicEnv) && !sys.env.get(dirPublicEnv).map(_.trim).contains("")) {
            sys.env(dirPublicEnv).trim
          } else {
            sys.env(ftpRoot) + "_PUBLIC"
          }
          case "model" =>
            val directory = FileUtil.toPath(sys.env.getOrElse(dirModelsEnv, throw new Exception("MODELS_DIRECTORY directory is not defined in ENV")))
            read.stationType match {
              case e if e.contains(STATION_TYPE_PIEZOMETER) =>
                directory + "PIEZOMETRIE/"
              case e if e.contains(STATION_TYPE_PIEZOMETER_RESEARCH) =>
                directory + "PIEZOMETRIE/BILANS/"
              case e if e.contains(STATION_TYPE_QUALITOMETER) =>
                directory + "QUALITE/"
              case e if e.contains(STATION_TYPE_QUALITOMETER_RESEARCH) =>
                directory + "QUALITE/BILANS/"
              case e if e.contains(STATION_TYPE_INSTALLATION) =>
                directory + "installations/"
              case e if e.contains("mail") =>
                directory + "MAIL/"
              case e if e.contains("XSD") =>
                directory + "XSD/"
              case _ =>
                directory
            }
          case _ =>
            logUtil.error(s"Error : unknown fileType should be document, picture, cms, carto, public or model")
            ""
        }
        val filePath: String = FileUtil.toPath(path) + read.name
        val filePathUpdate: String = FileUtil.toPath(path) + read.newName
        val file: File = new File(filePath)

        if (!isInDirectory(path, filePath) || !isInDirectory(path, filePathUpdate)) {
          logUtil.error(s"Error : file outside of directory : ${file.getPath}")
          Json.obj("error" -> 400).toString()
        } else if (file.exists) {
          // File.renameTo reports failure only by returning false; no reason is given, so the
          // caller sees just a 500.
          if (file.renameTo(new File(filePathUpdate))) {
            logUtil.debug(s"Success after file update!")
            Json.obj("update" -> 1).toString()
          } else {
            logUtil.error(s"Error on file update")
            Json.obj("error" -> 500).toString()
          }
        } else {
          logUtil.error(s"Error : file not found : ${file.getPath}")
          Json.obj("error" -> 400).toString()
        }
      }
    )
  }

  // Adds a trailing "/" only when one is missing, so "cms" and "cms/" both become "cms/".
  def getPath(path: String): String = {
    if(path.endsWith("/")){
      path
    } else {
      path + "/"
    }
  }

  // Both paths are canonicalised, which resolves "." and ".." and follows symlinks.
  // Path.startsWith then compares whole name elements, so "/data/pics2/a" is not treated as inside
  // "/data/pics". Canonicalising can throw IOException, which the callers' Try blocks catch.
  private def isInDirectory(base: String, target: String): Boolean = {
    val basePath = new File(base).getCanonicalFile.toPath
    new File(target).getCanonicalFile.toPath.startsWith(basePath)
  }

	/**
	 * Writes a CMS document into CMS_DIRECTORY. The content must contain a comma: the part after
	 * it is indexed and decoded before the Try, so content without a comma, or with bad base64,
	 * throws to the caller instead of returning JSON.
	 */
	def saveDocCms(message: JsValue): String = {
		message.validate[FileUploadCms].fold(
			error => {
				logUtil.error(s"Error validate Json to get Documents :\n$error")
				Json.obj("error" -> 400).toString()
			},
			read => {
				val splittedContent = read.content.split(",")(1)
				val data = java.util.Base64.getMimeDecoder.decode(splittedContent)
				Try{
					sys.env.get(cmsDirectory) match {
						case Some(directory) =>
							val filePath: String = getPath(directory) + read.name
							if (!isInDirectory(directory, filePath)) {
								throw new Exception("File path is outside of the directory")
							}
							logUtil.debug (s"File path : $filePath")
							val stream: FileOutputStream = new FileOutputStream (filePath)
							stream.write (data)
							stream.close()
							logUtil.debug (s"File created : $filePath")
						case None =>
							logUtil.error(s"Variable d'environnement non connu")
							throw new Exception("Unknown environment variable")
					}
				} match {
					case Success(_) =>
						logUtil.debug(s"Success after file creation!")
						Json.obj("insert" -> 1).toString()
					case Failure(exception) =>
						logUtil.error(s"Error during file creation : ${exception.getMessage}")
						Json.obj("error" -> exception.getMessage).toString()
				}
			}
		)
	}

  // Converts files into FileOutput records. The name is decomposed (NFD) and its non-ASCII code
  // points are dropped, so "Été.pdf" becomes "Ete.pdf". The path has its slashes normalised and
  // the UPLOAD_DIRECTORY prefix removed, then URL_UTILS is put in front. With the root at
  // "/data/ftp", "/data/ftp/docs/a.pdf" gives the URL_UTILS value followed by "/docs/a.pdf".
  def getOutputs(listOfFiles: Seq[File]): Seq[FileOutput] = {
    listOfFiles.map { file =>
      val normalizerName = Normalizer.normalize(file.getName, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "")
      val name = getName(normalizerName)
      // The environment is read for each file inside the map, so an empty list never throws, while
      // one missing variable makes any non-empty list throw.
      val contentsPathUrl: String = sys.env.getOrElse(contentsUrl, throw new Exception("URL_UTILS is not in env"))
      val ftpRootPath: String = sys.env.getOrElse(ftpRoot, throw new Exception("UPLOAD_DIRECTORY is not in env"))

      val normalizedPath = file.getAbsolutePath.replaceAll("//", "/")
        .replaceAll("\\\\", "/")
        .replace(ftpRootPath, "")
      FileOutput(contentsPathUrl + normalizedPath, name, file.length, file.lastModified(), Some(file.isDirectory))
    }
  }

  def getName(nameFile: String): String = {
    val splitName = nameFile.split(".")
    if(splitName.length > 1) {
      val splitNameUnderscore: Array[String] = splitName(0).split("_")
      val splitNameSpace = splitName(0).split(" ")
      if (splitNameUnderscore.length > 1) {
        splitNameUnderscore(1)
      } else if (splitNameSpace.length > 1) {
        splitNameSpace(1)
      } else {
        nameFile
      }
    }else{
      nameFile
    }
  }

  // Lists the entries of a folder given relative to UPLOAD_DIRECTORY, with an optional name filter
  // applied by filterFiles. A folder that does not exist, or one that resolves outside the root,
  // gives an empty array rather than an error.
  def readFTPFiles(message: JsValue): String = {
    message.validate[(String, Option[String])](readFTPread).fold(
      error => {
        jsonError(s"Can't read file path : $error", 400)
      },
      read => {
        val (path, filter) = read
        val ftpRootPath: String = sys.env.getOrElse(ftpRoot, throw new Exception("UPLOAD_DIRECTORY is not in env"))
        // The client path is appended to the root as given, so a path like "../x" is caught by the
        // canonical check on the next test, not at this point.
        val dir = new File(FileUtil.toPath(ftpRootPath + path))

        val files = {
          if(dir.exists() && isInDirectory(ftpRootPath, dir.getPath)){
            if(filter.isDefined) {
              filterFiles(dir.listFiles.toSeq, filter.get)
            } else {
              dir.listFiles.toSeq
            }
          } else {
            Seq.empty[File]
          }
        }

        Json.toJson(getOutputs(files)).toString()
      }
    )
  }

  // Supports a small wildcard syntax. "*abc*" keeps names containing "ABC", ignoring case. "a*b"
  // keeps names starting with "a" and ending with "b", and this test is case-sensitive. "*abc"
  // splits into "" and "abc", so it keeps names ending in "abc". A filter with no star must equal
  // the file name exactly.
  def filterFiles(files: Seq[File], filter: String): Seq[File] = {
    if (filter.startsWith("*") && filter.endsWith("*") && filter.length > 1){
      val searchValue = filter.drop(1).dropRight(1).toUpperCase()
      files.filter(_.getName.toUpperCase.contains(searchValue))
    } else if(filter.contains("*")) {
      // split takes a regex, so the star is escaped. Only the first two pieces are used: for
      // "a*b*c", ends is "b".
      val splitted = filter.split("\\*").toSeq
      val starts: String = {
        if(splitted.nonEmpty) {
          splitted.head
        } else {
          filter
        }
      }

      val ends: String = {
        if(splitted.length > 1) {
          splitted(1)
        } else {
          ""
        }
      }

      files.filter {
        file =>
          if(splitted.length == 1){
            file.getName == filter
          } else {
            file.getName.startsWith(starts) && file.getName.endsWith(ends)
          }
      }
    } else {
      files.filter(_.getName == filter)
    }
  }

  // Compresses a picture and returns the encoded bytes as base64 without writing a file.
  def compressPictures(message: JsValue): String = {
    message.validate[(String, Option[Double])](compressRead).fold(
      error => {
        logUtil.error(s"Error validate Json to get Pictures :\n$error")
        Json.obj("error" -> 400).toString()
      },
      read => {
        val (name, tx) = read
        getFile(name, tx, false)
      }
    )
  }

  // Compresses a picture and saves it as "compress-<name>" beside the source, returning the saved
  // file's path.
  def compressPicturesUrl(message: JsValue): String = {
    message.validate[(String, Option[Double])](compressRead).fold(
      error => {
        logUtil.error(s"Error validate Json to get Pictures :\n$error")
        Json.obj("error" -> 400).toString()
      },
      read => {
        val (name, tx) = read
        getFile(name, tx, true)
      }
    )
  }

  // Looks for the exact file name in the pictures directory first, then in CMS_DIRECTORY. A
  // picture found in the pictures directory returns compress's string as is. A picture found in
  // the CMS directory has that string wrapped with Json.toJson, so it comes back as a quoted JSON
  // string.
  def getFile(name: String, tx: Option[Double], createFile: Boolean): String = {
    val file = new File(sys.env(dirPicturesEnv))
    if (file.exists && file.isDirectory) {
      val picture = findfile(sys.env(dirPicturesEnv), name)
      if (picture.length > 0) {
        compress(sys.env(dirPicturesEnv), new File(picture), tx.getOrElse(0.1), name, createFile)
      } else {
        val pictureCMS = findfile(sys.env(cmsDirectory), name)
        if (pictureCMS.length > 0) {
          Json.toJson(compress(sys.env(cmsDirectory), new File(pictureCMS), tx.getOrElse(0.1), name, createFile)).toString()
        } else {
          logUtil.debug(s"No files found for directory ")
          Json.toJson(Seq.empty[String]).toString()
        }
      }
    } else {
      logUtil.debug(s"No files found for directory ")
      Json.toJson(Seq.empty[String]).toString()
    }
  }

  // Lists the files, not the sub-folders, of the directory and returns the full path of the one
  // whose name equals name, checked as a "/"+name suffix. Returns "" when there is no match or the
  // directory is missing, which getFile tests through the length.
  def findfile(myPath: String, name: String): String = {
    val file = new File(myPath)
    if (file.exists && file.isDirectory) {
      val pictures = file
        .listFiles
        .filter(_.isFile)
        .map {
          file =>
            val path = myPath.replaceAll("\\\\", "/")
            path + "/" + file.getName
        }
      pictures.find(_.endsWith("/" + name)).getOrElse("")
    } else {
      ""
    }
  }

  // Reads the image, re-encodes it at the given quality (0.0 to 1.0, as ImageWriteParam requires)
  // in the format named by myName's last extension, and returns either the new file's path or
  // base64. getImageWritersByFormatName returns an iterator, and next() throws
  // NoSuchElementException when no writer exists for that extension.
  def compress(myPath: String, file: File, qualityOfOutPutImage: Double, myName: String, createFile: Boolean): String = {
    val inputStream = new FileInputStream(file)
    val outPutStream = new ByteArrayOutputStream()
    // The input stream is closed in finally even when ImageIO.read fails; read returns null for a
    // format it cannot decode.
    val image = try javax.imageio.ImageIO.read(inputStream) finally inputStream.close()
    val writers = javax.imageio.ImageIO.getImageWritersByFormatName(myName.split('.').last)
    val writer = writers.next()
    val imageOutputStream = javax.imageio.ImageIO.createImageOutputStream(outPutStream)
    writer.setOutput(imageOutputStream)
    val param = writer.getDefaultWriteParam()
    try {
      param.setCompressionMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT)
      param.setCompressionQuality(qualityOfOutPutImage.toFloat)
      writer.write(null, new javax.imageio.IIOImage(image, null, null), param)

      // The in-memory streams are closed before their bytes are read; ByteArrayOutputStream still
      // returns its contents after close.
      outPutStream.close()
      imageOutputStream.close()
      writer.dispose()

      if(createFile) {
        val stream: FileOutputStream = new FileOutputStream(myPath + "/compress-" + myName)
        stream.write(outPutStream.toByteArray)
        stream.close()
        myPath + "/compress-" + myName
      } else {
        java.util.Base64.getEncoder.encodeToString(outPutStream.toByteArray)
      }
      } catch {
      // setCompressionMode throws UnsupportedOperationException for writers that cannot compress.
      // In that case the image is written with default parameters, and base64 is returned even
      // when createFile is true.
      case e: UnsupportedOperationException => {
        writer.write(null, new javax.imageio.IIOImage(image, null, null), null)
        outPutStream.close()
        imageOutputStream.close()
        writer.dispose()
        java.util.Base64.getEncoder.encodeToString(outPutStream.toByteArray)
      }
    }
  }

}
