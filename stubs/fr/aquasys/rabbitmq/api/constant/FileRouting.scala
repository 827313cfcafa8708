// Stand-in for the file service's queue and routing keys of the outside messaging library.
package fr.aquasys.rabbitmq.api.constant

object FileRouting {
  val FILE_RPC = "file.rpc"

  val FILE_ALL_READ = "file.all.read"
  val FILE_PICTURES_STATION_READ = "file.pictures.station.read"
  val FILE_DOCUMENTS_STATION_READ = "file.documents.station.read"
  val FILE_FTP_REGEX_READ = "file.ftp.regex.read"
  val FILE_DOCUMENTS_OPERATION_READ = "file.documents.operation.read"
  val FILE_DOCUMENTS_OPERATION_ALl_READ = "file.documents.operation.all.read"
  val FILE_PICTURES_STATION_READ_FTP = "file.pictures.station.read.ftp"
  val FILE_MODELS_READ_FTP = "file.models.read.ftp"
  val FILE_PICTURES_PUBLIC_READ = "file.pictures.public.read"
  val FILE_PROFILE_PICTURE_READ = "file.profile.picture.read"
  val FILE_PICTURE_STATION_ADD_FTP = "file.picture.station.add.ftp"
  val FILE_PICTURE_PUBLIC_ADD_FTP = "file.picture.public.add.ftp"
  val FILE_MODELS_ADD_FTP = "file.models.add.ftp"
  val FILE_DOCUMENT_STATION_ADD_FTP = "file.document.station.add.ftp"
  val FILE_CARTO_UPLOAD = "file.carto.upload"
  val FILE_DELETE = "file.delete"
  val FILE_UPDATE = "file.update"
  val FILE_UPLOAD = "file.upload"
  val FILE_UPLOAD_FTP = "file.upload.ftp"
  val FILE_READ_FTP = "file.read.ftp"
  val FILE_PROFILE_PICTURE_ADD_FTP = "file.profile.picture.add.ftp"
  val FILE_GET_COMPRESS_PICTURE = "file.get.compress.picture"
  val FILE_GET_URL_COMPRESS_PICTURE = "file.get.url.compress.picture"
}
