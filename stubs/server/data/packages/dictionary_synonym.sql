-- Stand-in for the app's servers: the rows of package dictionary_synonym (tables in schema/).
INSERT INTO word (word, synonym, antonym, same_analysis) VALUES
	('big', '[{"prop":"adj.","means":[{"mean":"大的","words":["large","huge"]}]}]',
		'[{"prop":"adj.","means":[{"mean":"小的","words":["small","little"]}]}]',
		'[{"prop":"都有“大”的意思","means":[{"word":"big","explain":"大小、程度上的大"},{"word":"large","explain":"面积、数量上的大"}]}]'),
	('happy', '[{"prop":"adj.","means":[{"mean":"高兴的","words":["glad","cheerful"]}]}]',
		'[{"prop":"adj.","means":[{"mean":"难过的","words":["sad","unhappy"]}]}]',
		'[{"prop":"都有“高兴”的意思","means":[{"word":"happy","explain":"感到幸福、快乐"},{"word":"glad","explain":"因某事而高兴"}]}]');
