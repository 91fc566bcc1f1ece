package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model

// Classe para armazenar informações sobre um modelo de música.
class MusicaModel {

    // Data class que representa informações sobre um modelo de música.
    data class MusicaModelInfo(
        val musicas: ArrayList<MusicaInfo>, // Lista de informações sobre músicas associadas ao modelo
        val titulo: String // Título do modelo de música
    )

    // Data class que representa informações sobre uma música individual.
    data class MusicaInfo(
        val letra: String, // Letra da música
        val titulo: String // Título da música
    )

}
