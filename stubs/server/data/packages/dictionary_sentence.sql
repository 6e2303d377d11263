-- Stand-in for the app's servers: the rows of package dictionary_sentence (tables in schema/).
INSERT INTO word (word, sentence) VALUES
	('apple', '[{"c":"我每天吃一个苹果。","e":"I eat an apple every day."},{"c":"这个苹果是红的。","e":"This apple is red."}]'),
	('book', '[{"c":"这是我的英语书。","e":"This is my English book."}]'),
	('cat', '[{"c":"我有一只黑猫。","e":"I have a black cat."}]');
