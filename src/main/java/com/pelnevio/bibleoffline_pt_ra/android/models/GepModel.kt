/*
 * Every property is a nullable var that starts at null. A mapper that sets properties by name can
 * therefore build one from any node and leave the keys that node lacks as null, so readers must
 * null-check each value.
 */
package com.pelnevio.bibleoffline_pt_ra.android.models

/** A lesson / question node of the study courses (Realtime Database), also used as a list row. */
class GepModel {
    var script: String? = null
    var tipo: String? = null
    var cor: Int? = null
    /**
     * Question and answer arrive as string-to-string maps, while argumentos, aurgumentos and
     * verisculos allow any value type, so callers must cast what they read.
     */
    var pergunta: Map<String, String>? = null
    var resposta: Map<String, String>? = null
    var argumentos: Map<String, Any>? = null
    var aurgumentos: Map<String, Any>? = null
    var verisculos: Map<String, Any>? = null
    var perguntaAluno: String? = null
    var alunokey: String? = null
    var respostakey: String? = null
    var aulakey: String? = null
    var cap: String? = null
    var livro: String? = null
    var ver: String? = null
    var imagem: String? = null
    var ativo: Boolean? = null
    var certificado: Boolean? = null
    var comentario: String? = null
    var titulo: String? = null
    var a: String? = null
    var b: String? = null
    var c: String? = null
    var d: String? = null
    var rcerta: String? = null
    var explicacao: String? = null
    var objetivo: String? = null
    var instrucao: String? = null
    var conclusao: String? = null
}
