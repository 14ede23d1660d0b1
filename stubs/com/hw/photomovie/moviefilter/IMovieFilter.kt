// Stand-in for com.hw.photomovie (PhotoMovie renderer): a movie filter.
package com.hw.photomovie.moviefilter

interface IMovieFilter
