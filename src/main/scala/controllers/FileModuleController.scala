/*
 * Exposes file operations over RPC by pairing functions of the injected FilesController with
 * routing keys from FileRouting. Because the members of filesController are imported wholesale,
 * each handler in the table and each reader value passed to getClass, such as codeRead or
 * nameRead, is looked up on that controller. initRPC returns the file RPC name, the RPC exchange
 * and the table of routes. Each handler takes the request body as a JsValue and returns a String.
 */
package controllers

import javax.inject._

import domain.{FileRegexInput, FileToDelete, FileToUpdate}
import domain.cms.FileUploadCms
import domain.input.{FileUpload, FileUploadInput}
import fr.aquasys.rabbitmq.api.RoutingStore.RPC_EXCHANGE
import fr.aquasys.rabbitmq.api.constant.FileRouting
import fr.aquasys.rabbitmq.api.RPC
import play.api.libs.json.JsValue

/**
  * Handle the requests associated with the files
  */
@Singleton
class FileModuleController @Inject()(implicit filesController : FilesController) extends RPC {

	import filesController._

	/**
	 * Each triple holds a handler, its routing key, and either the class of a companion object or
	 * reader value or None. Only two routes carry None: reading all piezometer pictures and
	 * reading all FTP pictures. The routes are grouped as reads, FTP uploads, delete and update,
	 * CMS save, generic FTP upload and read, profile picture upload, and picture compression.
	 * Adding a route means appending one more triple here.
	 */
	override def initRPC(): (String, String, Seq[(JsValue => String, String, Option[Class[_]])]) = {
		(FileRouting.FILE_RPC, RPC_EXCHANGE, Seq(
			(getAllPiezometerPictures, FileRouting.FILE_ALL_READ, None),
			(getStationPictures, FileRouting.FILE_PICTURES_STATION_READ, Some(codeRead.getClass)),
			(getStationDocuments, FileRouting.FILE_DOCUMENTS_STATION_READ, Some(codeRead.getClass)),
			(getFilesWithRegex, FileRouting.FILE_FTP_REGEX_READ, Some(FileRegexInput.getClass)),
			(getOperationDocuments, FileRouting.FILE_DOCUMENTS_OPERATION_READ, Some(idStationIdOperationRead.getClass)),
			(getAllOperationDocuments, FileRouting.FILE_DOCUMENTS_OPERATION_ALl_READ, Some(idStationRead.getClass)),
			(getAllPicturesFTP, FileRouting.FILE_PICTURES_STATION_READ_FTP, None),
			(getAllModelsFtp, FileRouting.FILE_MODELS_READ_FTP, Some(stationTypeReads.getClass)),
			(getPublicPictures, FileRouting.FILE_PICTURES_PUBLIC_READ, Some(nameRead.getClass)),
			(getProfilePicture, FileRouting.FILE_PROFILE_PICTURE_READ, Some(nameRead.getClass)),

			(uploadPicturesFTP, FileRouting.FILE_PICTURE_STATION_ADD_FTP, Some(FileUploadInput.getClass)),
			(uploadPublicPicturesFTP, FileRouting.FILE_PICTURE_PUBLIC_ADD_FTP, Some(FileUpload.getClass)),
			(uploadModelsFTP, FileRouting.FILE_MODELS_ADD_FTP, Some(FileUploadInput.getClass)),
			(uploadDocumentsFTP, FileRouting.FILE_DOCUMENT_STATION_ADD_FTP, Some(FileUploadInput.getClass)),
			(uploadCartoFTP, FileRouting.FILE_CARTO_UPLOAD, Some(FileUploadInput.getClass)),

			(deleteFile, FileRouting.FILE_DELETE, Some(FileToDelete.getClass)),
			(updateFile, FileRouting.FILE_UPDATE, Some(FileToUpdate.getClass)),

			(saveDocCms, FileRouting.FILE_UPLOAD, Some(FileUploadCms.getClass)),

			(uploadFTP, FileRouting.FILE_UPLOAD_FTP, Some(FileUploadInput.getClass)),
			(readFTPFiles, FileRouting.FILE_READ_FTP, Some(readFTPread.getClass)),

			(uploadProfilePictureFtp, FileRouting.FILE_PROFILE_PICTURE_ADD_FTP, Some(FileUpload.getClass)),

			(compressPictures, FileRouting.FILE_GET_COMPRESS_PICTURE, Some(FileUpload.getClass)),
			(compressPicturesUrl, FileRouting.FILE_GET_URL_COMPRESS_PICTURE, Some(FileUpload.getClass))
		))
	}
}
