-- The bundled default version (asset default_version.db, gzipped SQLite made by build/resources.sh).
-- A few chapters of sample text written for this project. bible's column order is the one the
-- import screen inserts in: capitulo, _id, livro, texto, versiculo.
CREATE TABLE bible (capitulo INTEGER, _id INTEGER, livro TEXT, texto TEXT, versiculo INTEGER);
CREATE TABLE titulos (livro TEXT, capitulo INTEGER, versiculo INTEGER, texto TEXT, textoadd TEXT);
CREATE TABLE introducao (livro TEXT, texto TEXT);
CREATE TABLE prefacio (texto TEXT);

INSERT INTO bible VALUES (1, 1, '01O', 'No princípio Deus criou os céus e a terra.', 1);
INSERT INTO bible VALUES (1, 2, '01O', 'A terra era vazia e sem forma, havia trevas sobre o abismo, e o Espírito de Deus pairava sobre as águas.', 2);
INSERT INTO bible VALUES (1, 3, '01O', 'Disse Deus: Haja luz. E houve luz.', 3);
INSERT INTO bible VALUES (1, 4, '01O', 'Deus viu que a luz era boa, e separou a luz das trevas.', 4);
INSERT INTO bible VALUES (1, 5, '01O', 'À luz Deus chamou dia, e às trevas chamou noite. Houve tarde e houve manhã: o primeiro dia.', 5);
INSERT INTO bible VALUES (2, 6, '01O', 'Assim foram concluídos os céus e a terra, e tudo o que neles há.', 1);
INSERT INTO bible VALUES (2, 7, '01O', 'No sétimo dia Deus terminou a obra que fizera, e nesse dia descansou de toda a sua obra.', 2);
INSERT INTO bible VALUES (2, 8, '01O', 'Deus abençoou o sétimo dia e o santificou, porque nele descansou de toda a obra da criação.', 3);
INSERT INTO bible VALUES (23, 9, '19O', 'O Senhor é o meu pastor; nada me faltará.', 1);
INSERT INTO bible VALUES (23, 10, '19O', 'Ele me faz deitar em pastos verdes e me conduz a águas tranquilas.', 2);
INSERT INTO bible VALUES (23, 11, '19O', 'Renova a minha alma e me guia por caminhos retos, por amor do seu nome.', 3);
INSERT INTO bible VALUES (23, 12, '19O', 'Ainda que eu ande pelo vale da sombra da morte, não temerei mal algum, porque tu estás comigo.', 4);
INSERT INTO bible VALUES (23, 13, '19O', 'Preparas uma mesa diante de mim e o meu cálice transborda.', 5);
INSERT INTO bible VALUES (23, 14, '19O', 'A bondade e a misericórdia me seguirão todos os dias da minha vida.', 6);
INSERT INTO bible VALUES (1, 15, '43N', 'No princípio era o Verbo, e o Verbo estava com Deus, e o Verbo era Deus.', 1);
INSERT INTO bible VALUES (1, 16, '43N', 'Ele estava no princípio com Deus.', 2);
INSERT INTO bible VALUES (1, 17, '43N', 'Todas as coisas foram feitas por meio dele, e sem ele nada do que foi feito se fez.', 3);
INSERT INTO bible VALUES (1, 18, '43N', 'Nele estava a vida, e a vida era a luz dos homens.', 4);
INSERT INTO bible VALUES (1, 19, '43N', 'A luz brilha nas trevas, e as trevas não prevaleceram contra ela.', 5);

INSERT INTO titulos VALUES ('01O', 1, 1, 'A criação', '');
INSERT INTO titulos VALUES ('19O', 23, 1, 'O Senhor é o meu pastor', 'Salmo de Davi');
INSERT INTO titulos VALUES ('43N', 1, 1, 'O Verbo', '');

INSERT INTO introducao VALUES ('01O', 'Gênesis conta a origem do mundo e do povo de Deus.');
INSERT INTO introducao VALUES ('19O', 'Salmos reúne cânticos e orações de Israel.');
INSERT INTO introducao VALUES ('43N', 'João apresenta Jesus como o Verbo que se fez carne.');

INSERT INTO prefacio VALUES ('Esta edição de exemplo traz alguns capítulos para leitura offline.');
